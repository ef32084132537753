/*
 * One recommendation record in a RecommendDataListRes; JSON properties beyond these five fields
 * are skipped when decoding.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class RecommendData {
    public int type;
    public String clientId;
    /**
     * A plain int, so a value missing from the reply stays 0.
     */
    public int bgcolor;
    public String userData;
    public String homeData;

    @Override
    public String toString() {
        return "RecommendData{" +
                "type=" + type +
                ", clientId='" + clientId + '\'' +
                ", bgcolor=" + bgcolor +
                ", userData='" + userData + '\'' +
                ", homeData='" + homeData + '\'' +
                '}';
    }
}
