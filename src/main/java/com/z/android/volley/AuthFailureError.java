package com.z.android.volley;

@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
}
