/*
 * Login screen that prefills the account and password from preferences on each resume and checks
 * that neither field is empty before calling doLogin. doLogin hashes the password with MD5,
 * RSA-encrypts the hash with an embedded public key and posts it with the account on a background
 * AsyncTask. A "Login" reply saves the account, blanks the saved password, encrypts a
 * uid|account|hash string, stores it under "params" and opens the main interface. An "Err_Normal"
 * reply goes through iLoginLister to an error dialog, and any other reply shows a network toast.
 */
package com.example.hotstreet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hotstreet.R;
import com.example.hotstreet.activity.inter.ILoginLister;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.AppUtil;
import com.example.hotstreet.utils.EncryptionTool;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.RsaHelper;

import java.net.URL;
import java.net.URLEncoder;
import java.security.PublicKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private Button mLoginTextView, mRegisterTextView;
    private TextView mRetrievePassTextView;
    private EditText mAccountEditText, mPasswordEditText;
    private ProgressDialog progress;
    /**
     * Written by onResume from preferences and by the login click from the text fields; doLogin
     * receives them as parameters that shadow these fields.
     */
    private String account, password;

    private ImageView mBackTextView;

    /**
     * Created in onCreate and called only for the "Err_Normal" reply; its dialog button clears
     * both input fields.
     */
    private ILoginLister iLoginLister;
    private PublicKey publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginTextView = (Button) findViewById(R.id.login_login_button);
        mRegisterTextView = (Button) findViewById(R.id.login_register_button);
        mRetrievePassTextView = (TextView) findViewById(R.id.login_retrievepassword_text);
        mAccountEditText = (EditText) findViewById(R.id.login_account_edit);
        mPasswordEditText = (EditText) findViewById(R.id.login_password_edit);

        mBackTextView = (ImageView) findViewById(R.id.login_back_image);
        mLoginTextView.setOnClickListener(mClickListener);
        mRegisterTextView.setOnClickListener(mClickListener);
        mRetrievePassTextView.setOnClickListener(mClickListener);
        mBackTextView.setOnClickListener(mClickListener);

        iLoginLister = new ILoginLister() {

            @Override
            public void onLoginFailed() {
                new AlertDialog(LoginActivity.this).builder().setTitle("账号或密码错误").setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAccountEditText.setText("");
                        mPasswordEditText.setText("");
                    }
                }).show();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Key "accoun" must match the key written on successful login; because that path stores an
        // empty password, the password field comes back empty after a successful login.
        account = SharedPrefrencesTool.getString(LoginActivity.this, "accoun");
        password = SharedPrefrencesTool.getString(LoginActivity.this, "password");
        mAccountEditText.setText(account);
        mPasswordEditText.setText(password);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.login_login_button:
                account = mAccountEditText.getText().toString();
                password = mPasswordEditText.getText().toString();
                // The account is checked first, so at most one toast shows; text made only of
                // spaces passes both checks.
                if ("".equals(account)) {
                    Toast.makeText(LoginActivity.this, "请填写账号", Toast.LENGTH_LONG).show();
                } else if ("".equals(password)) {
                    Toast.makeText(LoginActivity.this, "请填写密码", Toast.LENGTH_LONG).show();
                } else {
                    doLogin(account, password);
                }
                break;
            case R.id.login_register_button:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("KEY_GOREGISTER", "1");
                startActivity(intent);
                break;
            case R.id.login_retrievepassword_text:
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
                break;
            case R.id.login_back_image:
                finish();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Any failure while hashing, loading the key, encrypting or building the URL lands in the
     * outer catch, and then no request is sent.
     */
    private void doLogin(final String account, final String password) {
        progress = AppUtil.showProgress(this, "正在登录...");
        try {
            // Final so that onPostExecute can reuse the same hash in the saved parameter string.
            final String MD5Pass = EncryptionTool.md5(password);
            publicKey = HttpTool.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMWVTQFCgkLZMI6urrhZhYZQBGbklBMMiM7Fgj3U2AdDF5JPlS9QTelps176BGnrFD4aKT1SSiFyGpwpvh1Z6YQj27Y65FEZKbjCr5jD7AmUFgGOvYmAvkIfU4TGj6BVjmQKw2GUJaF/56VFRPxv9bq4IcOnmKa6rg7a1Zf+VUnwIDAQAB");
            // The encrypted text is URL-encoded so characters reserved in a form body reach the
            // server intact.
            String rsaPass = URLEncoder.encode(RsaHelper.encryptDataFromStr(MD5Pass, publicKey), "UTF-8");

            final URL url = new URL("http://service.example/Service.asmx/Login");
            final String params = "i_tel=" + URLEncoder.encode(account, "UTF-8") + "&i_psd=" + rsaPass;

                    new AsyncTask<Void, Void, String>() {
                        String txt;

                        @Override
                        protected String doInBackground(Void... arg0) {
                            try {
                                txt = HttpTool.loginPost(url, params, LoginActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return txt;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Dismissed before parsing so the dialog closes whatever the reply;
                            // the later dismiss calls repeat this.
                            progress.dismiss();
                            JSONArray array;
                            JSONObject jsonOb;
                            // Empty defaults mean a null or malformed reply matches neither branch
                            // below and falls through to the toast.
                            String msg = "";
                            String uid = "";
                            try {
                                array = new JSONArray(result);
                                jsonOb = (JSONObject) array.get(0);
                                msg = jsonOb.getString("msg");
                                uid = jsonOb.getString("i_id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if ("Login".equals(msg)) {
                                // The account is read again from the text field rather than from
                                // the doLogin parameter; the two match unless the field was edited
                                // while the request ran.
                                SharedPrefrencesTool
                                        .putString(LoginActivity.this, "accoun", mAccountEditText.getText().toString());

                                SharedPrefrencesTool.putString(LoginActivity.this, "password", "");
                                //制作参数 先用|分开然后用rsa加密
                                String params = uid + "|" + mAccountEditText.getText().toString() + "|" + MD5Pass;
                                // Stays empty if encryption fails, and that empty value is what
                                // gets stored under "params".
                                String rsaParams = "";
                                try {
                                    publicKey = HttpTool.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMWVTQFCgkLZMI6urrhZhYZQBGbklBMMiM7Fgj3U2AdDF5JPlS9QTelps176BGnrFD4aKT1SSiFyGpwpvh1Z6YQj27Y65FEZKbjCr5jD7AmUFgGOvYmAvkIfU4TGj6BVjmQKw2GUJaF/56VFRPxv9bq4IcOnmKa6rg7a1Zf+VUnwIDAQAB");
                                    rsaParams = URLEncoder
                                            .encode(RsaHelper.encryptDataFromStr(params, publicKey), "UTF-8");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 保存加密参数
                                SharedPrefrencesTool.putString(LoginActivity.this, "params", rsaParams);
                                // LoginActivity is not finished here, so it stays below the main
                                // interface in the back stack.
                                Intent intent = new Intent(LoginActivity.this, MainInterfaceActivity.class);
                                startActivity(intent);
                                progress.dismiss();
                            } else if ("Err_Normal".equals(msg)) {
                                iLoginLister.onLoginFailed();
                                progress.dismiss();
                            } else {
                                Toast.makeText(LoginActivity.this, "网络加载失败", Toast.LENGTH_LONG).show();
                            }
                        }

                    }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
