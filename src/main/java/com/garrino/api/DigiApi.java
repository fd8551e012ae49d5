/*
 * Gathers the API entry points under one outer class. Each nested static class is an empty
 * subclass of a type from another package, so callers can write DigiApi.Name while all behaviour
 * stays in the parent types.
 */
package com.garrino.api;

public class DigiApi {

    /**
     * RxAuth nests its tokenizer subclass to mirror the rxAuth subpackage under cyvivikAuth.
     */
    public static class RxAuth extends com.garrino.api.cyvivikAuth.RxAuth {

        public static class RxAuthTokenizer extends com.garrino.api.cyvivikAuth.rxAuth.RxAuthTokenizer {}
    }

    public static class RetrofitProvider extends com.garrino.api.serviceShared.RetrofitProvider {}

    public static class Config extends com.garrino.api.serviceShared.Config {}

    public static class AKMail extends com.garrino.api.akmail.AKMail {}

    public static class NewTech extends com.garrino.api.whatsAround.NewTech {}

    public static class WhatsAround extends com.garrino.api.whatsAround.WhatsAround {}

    public static class AgentSmith extends com.garrino.api.agentSmith.AgentSmith {}

    public static class UserProfile extends com.garrino.api.userProfile.UserProfile {}
}
