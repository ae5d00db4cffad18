/*
 * A VolleyError whose getMessage returns the given string, or null after the no-argument
 * constructor; onErrorResponse parses that string as JSON.
 */
package com.dortefen.crm.qudao.unit.http.in;

import com.android.volley.VolleyError;

/** 
 * this class is for business error
 */
public class BusinessError extends VolleyError {
   private String error;
 
    public BusinessError() {
    }
    public BusinessError(String error) {
    	this.error = error;
    }
    
    
	@Override
	public String getMessage() {
		return error;
	}
    
	
    
    
}
