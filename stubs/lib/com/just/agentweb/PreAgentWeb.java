/** Stand-in for AgentWeb (not served here): a built AgentWeb that has not loaded a page yet. */
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb mAgentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
    }

    public AgentWeb get() {
        return mAgentWeb;
    }

    public AgentWeb go(String url) {
        mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        return mAgentWeb;
    }

    public AgentWeb post(String url, byte[] params) {
        mAgentWeb.getWebCreator().getWebView().postUrl(url, params);
        return mAgentWeb;
    }
}
