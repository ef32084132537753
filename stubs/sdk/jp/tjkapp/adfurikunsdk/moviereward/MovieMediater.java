/*
 * Stand-in for the Adfurikun SDK's mediator handed to an adapter's play (not served by any
 * registry; SDK internal, opaque to the adapters).
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieMediater {
}
