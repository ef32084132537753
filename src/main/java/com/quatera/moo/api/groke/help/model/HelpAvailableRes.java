package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Help available Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpAvailableRes extends ApiResponse {
    /** available help requests */
    public GrokeEventHelp[] helps;
}
