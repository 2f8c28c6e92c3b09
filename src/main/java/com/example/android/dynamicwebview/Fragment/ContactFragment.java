/*
 * Builds a five-field contact form whose hints, colors and button label come from the variables
 * map in AppController, validates the input on submit and sends it as URL-encoded query parameters
 * in a Volley GET request. getinitalizedata wires the views and listeners during onCreateView. The
 * send button runs isEmpty, which returns true only when every check passes, and only then does
 * ApiCalll queue the request. The "success" field of the JSON reply picks a success toast that
 * clears the form or a failure toast. onResume makes the root view catch the back key and start
 * MainActivity.
 */
package com.example.android.dynamicwebview.Fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.dynamicwebview.MainActivity;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {


    public ContactFragment() {
        // Required empty public constructor
    }

    EditText input_name, input_subject,input_phone,input_email,input_message;
    Button btn_send;
    /**
     * Minimum phone length taken from the variables map; Integer.valueOf throws
     * NumberFormatException if the value is missing or not a whole number.
     */
    Integer mobile_number_digit;
    TextInputLayout input_layout_name,input_layout_subject,input_layout_phone,input_layout_email,input_layout_message;
    public Map<String,String> variables;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        getinitalizedata(v);
        return v;
    }

    private void getinitalizedata(View v) {

        // All colors below go through Color.parseColor, which throws on a missing or malformed
        // value, so the map must hold every key used here before the view is built.
        variables = AppController.getInstance().getVariables();
        input_layout_name = v.findViewById(R.id.input_layout_name);
        input_layout_subject = v.findViewById(R.id.input_layout_subject);
        input_layout_phone = v.findViewById(R.id.input_layout_phone);
        input_layout_email = v.findViewById(R.id.input_layout_email);
        input_layout_message = v.findViewById(R.id.input_layout_message);

        input_name = v.findViewById(R.id.input_name);
        input_name.setTextColor(Color.parseColor(variables.get("textfield_label_text_color")));
        input_subject = v.findViewById(R.id.input_subject);
        input_subject.setTextColor(Color.parseColor(variables.get("textfield_label_text_color")));
        input_phone = v.findViewById(R.id.input_phone);
        input_phone.setTextColor(Color.parseColor(variables.get("textfield_label_text_color")));
        input_email = v.findViewById(R.id.input_email);
        input_email.setTextColor(Color.parseColor(variables.get("textfield_label_text_color")));
        input_message = v.findViewById(R.id.input_message);
        input_message.setTextColor(Color.parseColor(variables.get("textfield_label_text_color")));
        mobile_number_digit = Integer.valueOf(variables.get("mobile_number_digit"));

        // A single color for every state, shared by the underline tint of all five fields.
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(variables.get("textfield_tint_color")));
        ViewCompat.setBackgroundTintList(input_name, colorStateList);
        ViewCompat.setBackgroundTintList(input_subject, colorStateList);
        ViewCompat.setBackgroundTintList(input_phone, colorStateList);
        ViewCompat.setBackgroundTintList(input_email, colorStateList);
        ViewCompat.setBackgroundTintList(input_message, colorStateList);

        input_layout_name.setHint(variables.get("first_name"));
        input_layout_name.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(variables.get("textfield_label_text_color"))));
        input_layout_subject.setHint(variables.get("subject"));
        input_layout_subject.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(variables.get("textfield_label_text_color"))));
        input_layout_phone.setHint(variables.get("phone"));
        input_layout_phone.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(variables.get("textfield_label_text_color"))));
        input_layout_email.setHint(variables.get("email"));
        input_layout_email.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(variables.get("textfield_label_text_color"))));
        input_layout_message.setHint(variables.get("message"));
        input_layout_message.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(variables.get("textfield_label_text_color"))));


        btn_send = v.findViewById(R.id.btn_send);
        btn_send.setText(variables.get("submit"));
        btn_send.setBackgroundColor(Color.parseColor(variables.get("contact_form_button_background_color")));
        btn_send.setTextColor(Color.parseColor(variables.get("contact_form_button_text_color")));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty returns true when the form is valid, so the request is sent only on
                // true.
                if(isEmpty()){
                    ApiCalll();
                }
            }
        });


        input_name.addTextChangedListener(new MyTextWatcher(input_name));
        input_subject.addTextChangedListener(new MyTextWatcher(input_subject));
        input_phone.addTextChangedListener(new MyTextWatcher(input_phone));
        input_email.addTextChangedListener(new MyTextWatcher(input_email));
        input_message.addTextChangedListener(new MyTextWatcher(input_message));
    }

    // URL-encodes a form value so it cannot break or extend the query string
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void ApiCalll() {

        // Each value is encoded before joining, and the string begins with "&" so it follows the
        // action parameter directly; for example a name "A B" becomes "A+B" and a message
        // containing "&" carries it as "%26".
        final String full_str = "&fullname="+encodeParam(input_name.getText().toString()) + "&subject="+encodeParam(input_subject.getText().toString()) +
                "&email="+encodeParam(input_email.getText().toString()) +"&phone="+ encodeParam(input_phone.getText().toString())+ "&message="+encodeParam(input_message.getText().toString());

        StringRequest stringRequest = new StringRequest(Request.Method.GET,Utils.BASE_URL + "action_app=contact_form"+full_str ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobject_response = new JSONObject(response);
                            // getString throws JSONException when "success" is absent, which lands
                            // in the catch below; any value other than "1", such as "0" or "true",
                            // counts as failure.
                            if (jsonobject_response.getString("success").equals("1")) {
                                MDToast mdToast = MDToast.makeText(AppController.getInstance(),variables.get("submit_success"), 200, 1);
                                mdToast.show();
                                // Fields are cleared only on success, so after a failure toast the
                                // user's input stays for another attempt.
                                input_name.setText("");
                                input_subject.setText("");
                                input_phone.setText("");
                                input_email.setText("");
                                input_message.setText("");

                            }else{
                                MDToast mdToast = MDToast.makeText(AppController.getInstance(),variables.get("submit_fail"), 200, 1);
                                mdToast.show();
                            }

                        } catch (JSONException e) {
                            // Reached when the reply is not a JSON object or lacks "success"; the
                            // form keeps its contents.
                            Utils.showToastMessage(AppController.getInstance(), variables.get("server_error"), 3);
                            e.printStackTrace();
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors end here; nothing else on the form is changed.
                        Utils.showToastMessage(AppController.getInstance(), variables.get("server_error"), 3);

                    }
                });
        // Volley delivers both callbacks on the main thread, so they can touch the views directly.
        // They may run after this fragment has left its activity, so the toasts use the
        // application context.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private boolean isEmpty() {

        // If any field is blank after trimming, all five layouts get a one-space error, which
        // switches on the error state with no visible message, whichever field is blank. Focus is
        // requested in turn for subject, phone, message, email and name, so name ends up focused.
        if (input_name.getText().toString().trim().isEmpty() || input_subject.getText().toString().trim().isEmpty() ||
                input_phone.getText().toString().trim().isEmpty() || input_email.getText().toString().trim().isEmpty() ||
                input_message.getText().toString().trim().isEmpty()) {
            input_layout_subject.setError(" ");
            requestFocus(input_subject);
            input_layout_phone.setError(" ");
            requestFocus(input_phone);
            input_layout_message.setError(" ");
            requestFocus(input_message);
            input_layout_email.setError(" ");
            requestFocus(input_email);
            input_layout_name.setError(" ");
            requestFocus(input_name);
            return false;
        }

        // Only these three layouts are cleared here; phone and email get their own checks next.
        if (!input_name.getText().toString().trim().isEmpty()) {
            input_layout_name.setErrorEnabled(false);
        }
        if (!input_subject.getText().toString().trim().isEmpty()) {
            input_layout_subject.setErrorEnabled(false);
        }

        if (!input_message.getText().toString().trim().isEmpty()) {
            input_layout_message.setErrorEnabled(false);
        }

        // Length is measured on the untrimmed text. With mobile_number_digit "10", "98765" has 5
        // chars and fails, and the message is phone_error_1, the digit count and phone_error_2
        // joined by spaces.
        if(input_phone.getText().toString().length() <mobile_number_digit) {
            input_layout_phone.setError(variables.get("phone_error_1") +" "+  variables.get("mobile_number_digit")+ " " +variables.get("phone_error_2"));
            requestFocus(input_phone);

            return false;
        }
        else  if (!input_phone.getText().toString().trim().isEmpty() || input_phone.getText().toString().length()>=7 ) {
            input_layout_phone.setErrorEnabled(false);
        }


        // String.matches tests the whole trimmed address against Utils.email_validate, not a
        // substring of it.
        if(!input_email.getText().toString().trim().matches(Utils.email_validate)){
            input_layout_email.setError(variables.get("email_error"));
            requestFocus(input_email);
            return false;
        }
        else if (!input_email.getText().toString().trim().isEmpty() && input_email.getText().toString().trim().matches(Utils.email_validate)) {
            input_layout_email.setErrorEnabled(false);
        }


        // Every check has passed here, so all five error states are switched off together,
        // including those set by the blank-field block on an earlier tap.
        input_layout_name.setErrorEnabled(false);
        input_layout_message.setErrorEnabled(false);
        input_layout_phone.setErrorEnabled(false);
        input_layout_email.setErrorEnabled(false);
        input_layout_subject.setErrorEnabled(false);


        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus;
        // getActivity() needs the fragment to still be attached.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResume() {


        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {


            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event ) {

                // Acting on ACTION_UP alone fires once per press, and returning true consumes the
                // back key so the default back handling does not run; MainActivity is started as a
                // new activity on the stack.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent t= new Intent(getContext(), MainActivity.class);

                    startActivity(t);
                    return true;

                }
                return false;
            }
        } );
    }


    /**
     * Holds the field it was attached to so afterTextChanged can branch on that field's id.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_email:
                    break;
            }
        }
    }
}
