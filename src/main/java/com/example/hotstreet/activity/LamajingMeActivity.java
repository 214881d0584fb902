/*
 * Shows a paged list of topics fetched from a web service, with four bottom buttons that lead to
 * other screens. onCreate wires the buttons and requests page 1, and geTopic posts the page number
 * on a background AsyncTask. It parses the JSON reply into Topic objects and appends them to the
 * shared topics list, which MyAdapter reads directly. The first page installs the adapter and the
 * list listener, and later pages only notify it. onLoadMore raises page and repeats the fetch, so
 * pages pile up in order in topics.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.AlertDialog;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.ImageloaderTool;
import com.example.hotstreet.utils.SetSize;
import com.example.hotstreet.utils.Topic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LamajingMeActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Bottom bar images in layout order; the loop below assumes exactly four entries.
     */
    private List<ImageView> mButtonList = new ArrayList<ImageView>();
    private XListView mTopicListView;
    private MyAdapter adapter;
    /**
     * Last requested page number; it starts at 1 in onCreate and is only incremented by
     * onLoadMore, never reset.
     */
    private int page;
    /**
     * Backing list for MyAdapter; every fetched page is appended here and nothing in this class
     * removes entries.
     */
    private List<Topic> topics = new ArrayList<Topic>();

    private ImageLoader universalimageloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamajing);
        universalimageloader = ImageloaderTool.initImageLoader(this);
        mButtonList.add((ImageView) findViewById(R.id.lama_btn1));
        mButtonList.add((ImageView) findViewById(R.id.lama_btn2));
        mButtonList.add((ImageView) findViewById(R.id.lama_btn3));
        mButtonList.add((ImageView) findViewById(R.id.lama_btn4));
        for (int i = 0; i < 4; i++) {
            mButtonList.get(i).setOnClickListener(mButtonClickListener);
        }
        page = 1;
        // onPostExecute runs on the main thread after onCreate has returned, so mTopicListView,
        // assigned below, is already set when the reply is handled.
        try {
            geTopic(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTopicListView = (XListView) findViewById(R.id.topic_listview);
    }

    /**
     * Sends page as I_p_1 and a fixed page size of 20 as I_p_2, so page 3 posts
     * "I_p_1=3&I_p_2=20"; the URL constructor is why the method declares Exception.
     */
    private void geTopic(final int page) throws Exception {
        final URL url = new URL("http://service.example/Service.asmx/List_App_Topic");
        final String params = "I_p_1=" + page + "&I_p_2=20";
        
                new AsyncTask<Void, Void, String>() {
                    // Stays null if the post throws, in which case parsing in onPostExecute fails
                    // and is swallowed by its catch.
                    String txt;

                    @Override
                    protected String doInBackground(Void... arg0) {
                        try {
                            txt = HttpTool.loginPost(url, params, LamajingMeActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return txt;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            // Expects an array whose first object holds I_List, each entry
                            // carrying id, i_name, i_url, i_otime and an i_pic array whose first
                            // element's i_p is the image address; a missing key stops the loop but
                            // keeps the entries already added.
                            JSONArray array = new JSONArray(result);
                            JSONObject object = array.getJSONObject(0);
                            JSONArray i_list = object.getJSONArray("I_List");
                            for (int i = 0; i < i_list.length(); i++) {
                                Topic topic = new Topic();
                                object = i_list.getJSONObject(i);
                                topic.setId(object.getString("id"));
                                topic.setI_name(object.getString("i_name"));
                                topic.setI_url(object.getString("i_url"));
                                JSONArray i_pic = object.getJSONArray("i_pic");
                                JSONObject picObject = i_pic.getJSONObject(0);
                                String i_p = picObject.getString("i_p");
                                topic.setI_pic(i_p);
                                topic.setI_otime(object.getString("i_otime"));
                                topics.add(topic);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The adapter and listener are installed once, on the first page;
                        // pull-to-refresh is turned off and load-more turned on, so only
                        // onLoadMore drives further fetches.
                        if (page == 1) {
                            adapter = new MyAdapter();
                            mTopicListView.setAdapter(adapter);
                            mTopicListView.setPullLoadEnable(true);
                            mTopicListView.setPullRefreshEnable(false);
                            mTopicListView.setXListViewListener(LamajingMeActivity.this);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Ends the footer's loading state after every reply, including ones whose
                        // parsing failed.
                        mTopicListView.stopLoadMore();
                    }

                }.execute();
    }

    /**
     * Reads topics live, so appending to the list and calling notifyDataSetChanged is all a new
     * page needs; the item id is simply the position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and sized only when convertView is null,
            // otherwise its holder comes back from the tag.
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_topic_item, parent, false);
                vh = new ViewHolder();
                vh.txtTextView = (TextView) convertView.findViewById(R.id.topic_item_text);
                vh.picImageView = (ImageView) convertView.findViewById(R.id.topic_item_iamge);
                // The image spans the screen width minus 20 and half of that minus 20 in height; a
                // 720 px wide screen gives 700 by 330.
                int width = SetSize.getScreenWidth(getWindowManager()) - 20;
                int height = width / 2 - 20;
                SetSize.setViewHeigheRelativeLayout(vh.picImageView, height, width);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final Topic topic = topics.get(position);
            // Loads asynchronously with the same drawable shown while loading, for an empty
            // address and on failure.
            universalimageloader.displayImage(topic.getI_pic(), vh.picImageView,
                    ImageloaderTool.getFadeOptions(R.drawable.jiazai1, R.drawable.jiazai1, R.drawable.jiazai1));
            vh.txtTextView.setText(topic.getI_name());
            // The listener is set again on every bind so a recycled row opens the topic it
            // currently shows, passing its url and name to WebActivity.
            vh.picImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LamajingMeActivity.this, WebActivity.class);
                    intent.putExtra("url", topic.getI_url());
                    intent.putExtra("title", topic.getI_name());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        TextView txtTextView;
        ImageView picImageView;
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.lama_btn1:
                startActivity(new Intent(LamajingMeActivity.this, MainInterfaceActivity.class));
                break;
            case R.id.lama_btn2:
                break;
            case R.id.lama_btn3:
                // Comparing against the literal first also copes with a null stored value;
                // anything other than "1" leads to AuthenticationActivity.
                String i_vertify = SharedPrefrencesTool.getString(LamajingMeActivity.this, "SORT_VERTIFY");
                if ("1".equals(i_vertify)) {
                    Intent mTuiIntent = new Intent(LamajingMeActivity.this, PopularizeActivity.class);
                    startActivity(mTuiIntent);
                } else {
                    Intent intent = new Intent(LamajingMeActivity.this, AuthenticationActivity.class);
                    intent.putExtra("uri", "nodata3.png");
                    startActivity(intent);
                }
                break;

            case R.id.lama_btn4:
                startActivity(new Intent(LamajingMeActivity.this, MeActivity.class));
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, not auto-repeats, opens the confirm dialog, and returning true
        // keeps the default back handling from finishing the activity; confirming opens
        // LoginActivity and cancelling just closes the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            new AlertDialog(this).builder().setTitle("是否退出登录").setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LamajingMeActivity.this, LoginActivity.class));
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The counter rises before the request, so the next reply is appended after the pages
        // already in topics.
        page++;
        try {
            geTopic(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases cached images held by the shared loader when the screen goes away.
        ImageloaderTool.clearCache();
    }

}
