// Stand-in for the Zendesk SDK (not served by Maven Central): only the members this SDK calls.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.support.Request;
import zendesk.support.RequestProvider;

/**
 * The new-request screen. show() records the request (subject, tags) and starts this activity
 * with the extras "requestId", "subject" and "tags" (String[]).
 */
public class RequestActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String subject;
        private String[] tags = new String[0];

        Builder() {}

        public Builder withRequestSubject(String subject) { this.subject = subject; return this; }

        public Builder withTags(String... tags) { this.tags = tags; return this; }

        public void show(Context context) {
            // Records the request as soon as the form opens, whereas the real form creates it only
            // when the user sends it.
            Request request = RequestProvider.createRequest(subject, new ArrayList<>(Arrays.asList(tags)));
            Intent intent = new Intent(context, RequestActivity.class)
                    .putExtra("requestId", request.getId())
                    .putExtra("subject", subject)
                    .putExtra("tags", tags);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
