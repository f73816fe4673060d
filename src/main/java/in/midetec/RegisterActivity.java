/*
 * Checks that none of the five account fields is empty, then posts them as form fields through the
 * app-wide Volley queue. A progress dialog covers the wait. The reply's message is toasted, and
 * the activity finishes only on the exact success text. The fields are read twice: once on click
 * for the blank check, and again when Volley asks getParams for the body, so the request carries
 * the text as it is at that later moment.
 */
package in.midetec;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-up form opened from the login screen. It posts the new account's fields to registerUser.php
 * and, once the server has created the account, returns to the login screen.
 */
public class RegisterActivity extends AppCompatActivity {

    private EditText register_account, register_password, contact_name, contact_email, contact_phone;
    private Button btnRegister;

    private ProgressDialog progressDialog;

    /**
     * Wraps the context with Calligraphy so views inflated by setContentView get the configured
     * fonts; this has to happen before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        register_account = (EditText) findViewById(R.id.register_account);
        register_password = (EditText) findViewById(R.id.register_password);
        contact_name = (EditText) findViewById(R.id.contact_name);
        contact_email = (EditText) findViewById(R.id.contact_email);
        contact_phone = (EditText) findViewById(R.id.contact_phone);

        // Created once and reused for every attempt; registerUser shows it and the response or
        // error listener takes it down.
        progressDialog = new ProgressDialog(this);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A test for the empty string only: a field holding just spaces, e.g. a name of "
                // ", counts as filled and is sent as typed.
                if (register_account.getText().toString().equalsIgnoreCase("")
                        || register_password.getText().toString().equalsIgnoreCase("")
                        || contact_name.getText().toString().equalsIgnoreCase("")
                        || contact_email.getText().toString().equalsIgnoreCase("")
                        || contact_phone.getText().toString().equalsIgnoreCase("")) {
                    Utility.showAlert("Sorry, fields cannot be left blank", RegisterActivity.this);
                } else {
                    registerUser();
                }
            }
        });
    }

    /**
     * The server answers {"message": ...}; only "Account registered successfully" closes the form.
     */
    private void registerUser() {
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        // A POST whose body Volley builds form-encoded from getParams below; the reply comes back
        // as a plain string and is parsed here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.URL_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Taken down before parsing, so a reply that is not JSON still leaves the form
                // usable.
                progressDialog.dismiss();

                try {
                    // A reply that is not a JSON object, or one without "message", throws
                    // JSONException, which is only logged: no toast appears and the form stays
                    // open.
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    // Back to the login screen, which is still under this one.
                    if (jsonObject.get("message").equals("Account registered successfully")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the form stays open with its fields filled, so
                // Register can be tapped again.
                progressDialog.hide();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The keys are the form field names sent to the server; each value is read from
                // its EditText when Volley builds the body.
                Map<String, String> params = new HashMap<>();
                params.put("accountID", register_account.getText().toString());
                params.put("password", register_password.getText().toString());
                params.put("contactName", contact_name.getText().toString());
                params.put("contactEmail", contact_email.getText().toString());
                params.put("contactPhone", contact_phone.getText().toString());
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }
}
