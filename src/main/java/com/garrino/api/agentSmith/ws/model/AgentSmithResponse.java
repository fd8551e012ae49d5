/*
 * Models a code and message reply. Only message has a getter, and both fields stay null unless
 * something like a reflection-based mapper fills them.
 */
package com.garrino.api.agentSmith.ws.model;

public class AgentSmithResponse {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    private String code;
    private String message;


    //---------------------------------------------------------------------------------------------
    //                                                 Getter
    //---------------------------------------------------------------------------------------------
    public String getMessage() {
        // Returns null when no message was set.
        return message;
    }
}
