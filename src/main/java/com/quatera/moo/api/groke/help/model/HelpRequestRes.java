package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Help request Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpRequestRes extends ApiResponse {
    /** help result */
    public int helpResult;
}
