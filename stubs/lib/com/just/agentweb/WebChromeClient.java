/** Stand-in for AgentWeb (not served here): AgentWeb's chrome client is android.webkit's. */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
