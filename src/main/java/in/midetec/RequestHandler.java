package in.midetec;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue the app's form and JSON requests share. It holds the application context
 * only, so the Activity that first asks for it is not kept alive.
 */
public class RequestHandler {

    private static RequestHandler mInstance;
    private RequestQueue mRequestQueue;
    private Context mCtx;

    private RequestHandler(Context context) {
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    public static synchronized RequestHandler getInstance(Context context) {
        // Bound to the application context; a new Application in the same VM (as a test runner
        // makes) gets a new queue.
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new RequestHandler(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
