// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package zendesk.support;

import java.util.Collections;
import java.util.List;

/** A support request: id, subject and tags. */
public final class Request {
    private final String id;
    private final String subject;
    private final List<String> tags;

    Request(String id, String subject, List<String> tags) {
        this.id = id;
        this.subject = subject;
        this.tags = Collections.unmodifiableList(tags);
    }

    public String getId() { return id; }

    public String getSubject() { return subject; }

    public List<String> getTags() { return tags; }
}
