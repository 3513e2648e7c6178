/*
 * Declares an interface with two no-argument operations, execute and cancel.
 */
package com.obvovia.util;

public interface DecodeReq {
        
        void execute();
       void cancel();
     
}
