/*
 * Declares four status values, Initial, Success, Fault and Dealing, with no fields or behavior.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.in;

public enum Status {Initial, Success, Fault, Dealing}
