package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Cargo list Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoListRes extends ApiResponse {
    /** Cargo information array */
    public Cargo[] cargos;
}
