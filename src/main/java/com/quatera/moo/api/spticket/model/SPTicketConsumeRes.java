/*
 * Reply to a ticket-consume call; it adds no fields to ApiResponse and skips unknown JSON
 * properties.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketConsumeRes extends ApiResponse {

}
