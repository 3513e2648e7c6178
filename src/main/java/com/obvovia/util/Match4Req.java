/*
 * Declares one predicate that tests a DecodeReq and returns a boolean.
 */
package com.obvovia.util;

public interface Match4Req {
	boolean matchs(DecodeReq ts);
}
