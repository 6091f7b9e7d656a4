/*
 * Lets the user ask for setup help by mail and withdraw that request. Tapping the mail button runs
 * startRequest, which sends the stored akey to the help request service. onFinished passes the
 * reply to parse, which stores help_status and returns a url, and sendMail puts that url into a
 * mail composer. The reset button sends help_status=reset to a second endpoint; on an OK reply it
 * stores "0" and hides itself. The httpGetTask field is shared by startRequest, onFinished,
 * stopTask and sendMail, and the help status kept in UtilProf decides, at setup and after each
 * reply, whether the reset button shows.
 */
package com.renvanix.rakuraku;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.util.UtilTouch;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CustomDialog;
import com.renvanix.rakuraku.view.IpButtonBase;
import com.renvanix.rakuraku.view.IpButtonSubMenu;
import com.renvanix.rakuraku.view.ModTextView;

import org.json.JSONObject;

/**
 * 設定画面/みんなのお手伝いよくあるお問い合わせ/画面でおかしくなっちゃった
 */
public class ActivityMailHelp extends ActivityBase {

    private ModTextView btn_help_mail_text;         // メール
    private RelativeLayout button_help_mail;        // メールボタン
    private ButtonBack button_back;                 // 戻るボタン
    /**
     * Non-null only while a help URL request is pending; startRequest uses it to ignore repeated
     * taps, and finishActivity cancels it through stopTask.
     */
    private HttpGetTask httpGetTask = null;         // ヘルプURL取得のHttpTask
    private UtilProf utilProf = null;               // プリファレンスデータ
    /**
     * Visible while the stored help status is anything other than "0", and hidden once the status
     * becomes "0".
     */
    private IpButtonSubMenu button_help_reset_text; // 設定リセットボタン
    /**
     * Starts hidden through findAndGone in find; while a request runs it covers the screen, and
     * its empty click listener keeps taps from reaching the views beneath.
     */
    private View loading_frame;                     // ローディング画面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView because Android requires window features
        // to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_help);

        // utilProf must exist before find and init, since setListener reads the stored help status
        // while setting up the reset button.
        utilProf = new UtilProf(this);
        find();
        init();
    }

    /** httpGetTaskを止める */
    private void stopTask() {
        // The field is cleared whether or not a task existed, so a later startRequest can begin a
        // new request.
        if (this.httpGetTask != null) {
            this.httpGetTask.cancel(true);
        }
        this.httpGetTask = null;
    }

    /** 開始処理 */
    private void startRequest() {
        // A request that has already started blocks further taps. The field is set back to null
        // when the request finishes or is stopped.
        if (this.httpGetTask != null) {
            return;
        }

        // With no akey nothing is sent, and only the error dialog appears.
        String akey = this.utilProf.getAkey();

        if(isEmpty(akey)) {
            // ヘルプのURL付含むメールが送信できない
            showErrorDialog();
            return;
        }

        // The akey and a timestamp parameter are added to the query before getUrl builds the final
        // address.
        UtilUrl url = new UtilUrl("https://service.example/rkrk/api_help_request.cgi");
        url.addParam("akey", akey);
        url.addTimestamp();

        // Httpクライアントを開始
        this.httpGetTask = new HttpGetTask(new HttpTaskBase.OnHttpTaskListener() {

            @Override
            public void onStarted() {
                ActivityMailHelp.this.loading_frame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
                // The frame is hidden and the field cleared before the result is checked, so every
                // outcome, failure included, lets the user tap again.
                ActivityMailHelp.this.loading_frame.setVisibility(View.GONE);
                ActivityMailHelp.this.httpGetTask = null;
                if (result != HttpTaskBase.HttpTaskResult.RES_OK) {
                    showErrorDialog();
                    return;
                }

                // parse returns null for a null, malformed or rejected reply and also when url is
                // missing; each of these ends in the error dialog.
                String helpurl = parse(response);
                if (helpurl == null) {
                    showErrorDialog();
                    return;
                }
                sendMail(helpurl);
            }
        });

        this.httpGetTask.start(url.getUrl());
    }

    /** エラーアラート */
    private void showErrorDialog() {
        // Used by both the help request and reset flows; the positive button's handler is empty,
        // so the dialog only informs.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.title_oshirase);
        dialog.setMessage("お手伝いのお願いをすることが出来ませんでした。");
        dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Returns null unless the reply parses as JSON and its status passes isOK. Otherwise it stores
     * help_status in preferences and returns url. For example, a passing reply with help_status
     * "3" and a url stores "3", shows the reset button and returns that url. Any exception while
     * parsing or reading fields is swallowed and gives null.
     */
    private String parse(String response) {
        if (response == null) return null;

        try {

            JSONObject json = new JSONObject(response);
            if (!isOK(UtilJson.getString(json, "status"))) {
                return null;
            }

            // ステータスコード、0：リセットされている：その他の数値：リセットされていない
            String status = UtilJson.getString(json, "help_status");
            // ヘルプ送信用のURL
            String url = UtilJson.getString(json, "url");

            // 共通データに保存しておく
            this.utilProf.setHelpStatus(status);

            // ステータスコードが0以外でURLがあれば
            if (!status.equals("0") && url != null) {
                // The visibility change goes through runOnUiThread so it runs on the UI thread,
                // whatever thread parse is called from.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 設定リセットボタンを表示する
                        ActivityMailHelp.this.button_help_reset_text.setVisibility(View.VISIBLE);
                    }
                });
            }

            // URLを返す
            return url;

        } catch (Exception e) {
            // do nothing.
        }
        return null;
    }

    @Override
    protected void finishActivity() {
        // stopTask runs first so the pending help request is cancelled and the field cleared
        // before the closing animation.
        stopTask();
        finishAnim();
    }

    private void find() {
        this.button_back = (ButtonBack) findViewById(R.id.button_back);
        this.button_help_mail = (RelativeLayout) findViewById(R.id.button_mail_help);
        this.btn_help_mail_text = (ModTextView) findViewById(R.id.button_mail_help_text);
        this.button_help_reset_text = (IpButtonSubMenu) findViewById(R.id.button_help_reset_text);
        this.loading_frame = findAndGone(R.id.loading_frame);
    }

    private void init() {
        setListener();
        this.btn_help_mail_text.setText("メールでお願いする");
    }

    /** メール送信 */
    private void sendMail(String helpurl) {

        // ACTION_SENDTO with a bare mailto: URI leaves the recipient empty and limits handlers to
        // mail apps; the body places helpurl between fixed lines of text.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_SUBJECT, "設定お手伝いのお願い");
        i.putExtra(Intent.EXTRA_TEXT,
                "天気アプリ「らくらくウェザーニュース」で表示する画面設定のお手伝いをお願いします。" + "\n" +
                        "本サイトは、PCまたスマートフォンからのみご利用いただけます" + "\n" +
                        "\n" +
                        "\n" +
                        "▼設定はこちらから↓" + "\n" +
                        helpurl + "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "※「らくらくウェザーニュース」は、カンタンな操作でご利用頂ける天気情報アプリです。" + "\n" +
                        "▼らくらくウェザーニュース詳細" + "\n" +
                        "http://service.example/rkrk/info/about/sp/" + "\n");
        startActivity(i);
        this.httpGetTask = null;
    }

    private void setListener() {
        UtilTouch.changeBackground(this.button_help_mail, R.drawable.card_add_bg, R.drawable.card_add_bg_on, 0.95f);
        this.button_help_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRequest();
            }
        });

        // 設定リセットボタンの初期化
        this.button_help_reset_text.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, getString(R.string.help_reset), null);

        this.button_help_reset_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This reset request uses a local task, not the httpGetTask field, so the
                // startRequest guard does not block it and stopTask does not cancel it.
                String cgi_url = getString(R.string.url_change_status);
                HttpGetTask httpGetTask = new HttpGetTask(ActivityMailHelp.this, new HttpTaskBase.OnHttpTaskListener() {

                    @Override
                    public void onStarted() {
                        ActivityMailHelp.this.loading_frame.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {

                        JSONObject json;
                        try {
                            // A failed request or a null or malformed response throws here. The
                            // catch then shows the error dialog, and the loading frame is still
                            // hidden below.
                            if (result != HttpTaskBase.HttpTaskResult.RES_OK) {
                                throw new Exception("result");
                            }
                            json = new JSONObject(response);
                            // Unlike parse, this reads status with JSONObject.getString, which
                            // throws JSONException when the key is missing, and it accepts only
                            // the exact string "OK".
                            String status = json.getString("status");
                            if (status.equals("OK")) {
                                // リセットに成功したらステータスコード0を共通データに保存しておく
                                ActivityMailHelp.this.utilProf.setHelpStatus("0");
                            } else {
                                throw new Exception("status");
                            }

                            // The dialog appears only after an OK reply. The button is hidden
                            // only if the stored status is "0".
                            ActivityMailHelp.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if("0".equals(ActivityMailHelp.this.utilProf.getHelpStatus())) {
                                        // ステータスコードが0で設定リセットボタンを非表示にする
                                        ActivityMailHelp.this.button_help_reset_text.setVisibility(View.INVISIBLE);
                                    }
                                    
                                    CustomDialog dialog = new CustomDialog(ActivityMailHelp.this);
                                    dialog.setTitle(R.string.title_oshirase);
                                    dialog.setMessage("お手伝いを取り消しました。");
                                    dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    dialog.show();
                                }
                            });

                        } catch (Exception e) {
                            ActivityMailHelp.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog();
                                }
                            });
                        }

                        ActivityMailHelp.this.loading_frame.setVisibility(View.GONE);
                    }
                });

                // The query is joined by hand. For example, an akey of abc gives cgi_url?akey=abc,
                // and the next line adds &help_status=reset.
                String url = cgi_url + "?akey=" + ActivityMailHelp.this.utilProf.getAkey();

                // リセット処理の際はhelp_status=resetを渡す
                httpGetTask.execute(url + "&help_status=reset");
            }
        });

        // プリファレンスからヘルプのステータスコードを取り出す
        String help_status = this.utilProf.getHelpStatus();
        // The null check comes before equals, so an unset preference falls through to the else
        // branch.
        if (help_status != null && help_status.equals("0")) {
            // ステータスコードが0なら設定リセットボタンを非表示にする
            this.button_help_reset_text.setVisibility(View.INVISIBLE);
        } else {
            // ステータスコードが0以外または取得できなかった場合は設定リセットボタンを表示する
            this.button_help_reset_text.setVisibility(View.VISIBLE);
        }

        this.button_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // ローディングがあるときに裏の画面処理をさせないようにする
        this.loading_frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing.
            }
        });
    }

    /**
     * This screen has nothing to refresh, so reload requests are ignored.
     */
    @Override
    void doReload() {
        // do nothing.
    }

}
