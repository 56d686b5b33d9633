package com.callalix.mcc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.callalix.mcc.Network.Entities.Request.LoginRequest;
import com.callalix.mcc.Network.Entities.Request.UpdateTokenRequest;
import com.callalix.mcc.Network.Entities.Response.LoginResponse;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: signs the user in to the chosen server (api/Account) and opens the main screen;
 * with a saved login it goes straight on.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userName, password;
    private Spinner server;
    private Button login;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.getAuthToken(this).length() > 0) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        server = (Spinner) findViewById(R.id.server);
        login = (Button) findViewById(R.id.btn_login);
        progress = (ProgressBar) findViewById(R.id.progress);
        String[] urls = getResources().getStringArray(R.array.company_urls);
        server.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, urls));
        server.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        if (userName.getText().toString().trim().isEmpty()) {
            userName.setError(getString(R.string.enter_user_name));
            return;
        }
        if (password.getText().toString().isEmpty()) {
            password.setError(getString(R.string.enter_password));
            return;
        }
        final int urlIndex = server.getSelectedItemPosition();
        WebServiceFactory.changeApiBaseUrl(getResources().getStringArray(R.array.company_urls)[urlIndex]);
        LoginRequest request = new LoginRequest();
        request.setUserName(userName.getText().toString().trim());
        request.setPassword(password.getText().toString());
        progress.setVisibility(View.VISIBLE);
        login.setEnabled(false);
        WebServiceFactory.createService(WebService.class).login(request).enqueue(new Callback<WebResponse<LoginResponse>>() {
            @Override
            public void onResponse(Call<WebResponse<LoginResponse>> call, Response<WebResponse<LoginResponse>> response) {
                progress.setVisibility(View.GONE);
                login.setEnabled(true);
                WebResponse<LoginResponse> body = response.body();
                if (body != null && body.isSuccess() && body.getResult() != null) {
                    AppUtils.saveAuth(LoginActivity.this, body.getResult());
                    AppUtils.saveLoginInfo(LoginActivity.this, body.getResult());
                    AppUtils.saveUrlIndex(LoginActivity.this, urlIndex);
                    sendDeviceToken();
                    openMain();
                } else if (body != null && body.getError() != null) {
                    AppUtils.showToastMessage("" + body.getError().getMessage(), LoginActivity.this);
                } else {
                    AppUtils.showToastMessage(getString(R.string.login_failed), LoginActivity.this);
                }
            }

            @Override
            public void onFailure(Call<WebResponse<LoginResponse>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                login.setEnabled(true);
                AppUtils.showToastMessage(getString(R.string.login_failed), LoginActivity.this);
            }
        });
    }

    private void sendDeviceToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            UpdateTokenRequest request = new UpdateTokenRequest();
            request.setToken(token);
            WebServiceFactory.createService(WebService.class).updateDeviceToken(request, AppUtils.getAuthToken(this))
                    .enqueue(new Callback<WebResponse<Object>>() {
                        @Override
                        public void onResponse(Call<WebResponse<Object>> call, Response<WebResponse<Object>> response) {
                        }

                        @Override
                        public void onFailure(Call<WebResponse<Object>> call, Throwable t) {
                        }
                    });
        });
    }

    /**
     * Opens the main screen with the notification's type and record id, if any.
     */
    private void openMain() {
        Intent intent = new Intent(this, FragmentMainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
