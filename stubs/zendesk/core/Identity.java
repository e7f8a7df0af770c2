// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package zendesk.core;

/** Who the support requests are made for. */
public interface Identity {
}
