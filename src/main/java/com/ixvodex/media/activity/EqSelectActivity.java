/*
 * Lists EQ presets from EqSetting.getInstance(null) in a RecyclerView. Tapping one finishes with
 * result code 11 and the preset's id under "id", while back finishes with RESULT_OK and no extras.
 * The add button shows the rlAdd overlay with a text field. OK inserts a new EqSetting through
 * Room on a background thread, passes the result to EqSetting.addEqInstance, and then hides the
 * overlay and refreshes the list on the UI thread.
 */
package com.ixvodex.media.activity;

import android.arch.persistence.room.Room;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.musicplayer.bassbooster.mp3player.music2018.R;
import com.ixvodex.media.adapter.SelectEqAdapter;
import com.ixvodex.media.adapter.SelectEqAdapterListener;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.EqSetting;

public class EqSelectActivity extends com.alnolor.base.a.BaseActivity {
    private RecyclerView rcView;
    private SelectEqAdapter selectEqAdapter;
    private RelativeLayout rlAdd;
    private EditText etAdd;
    private AppDatabase appDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eq);
        // Room refuses queries on the main thread by default, which is why the insert below runs
        // on its own thread.
        appDatabase = Room.databaseBuilder(baseActivity, AppDatabase.class, "database").build();
        ((TextView) findViewById(R.id.activity_select_eq_tvTitle)).setTypeface(baseApplication.baseTypeface.getRegular());
        rcView = (RecyclerView) findViewById(R.id.activity_select_eq_rcView);
        selectEqAdapter = new SelectEqAdapter(baseActivity, EqSetting.getInstance(null), new SelectEqAdapterListener() {
            @Override
            public void onClick(EqSetting item) {
                Intent intent = new Intent();
                intent.putExtra("id", item.id);
                // Code 11 with an "id" extra lets the caller tell a chosen preset apart from a
                // back press, which gives RESULT_OK.
                setResult(11, intent);
                finish();
            }
        });
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(selectEqAdapter);
        findViewById(R.id.activity_select_eq_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // rlAdd and etAdd are assigned further down in onCreate, but this listener only runs on a
        // later click, when both are set.
        findViewById(R.id.activity_select_eq_ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until goneDialog hides it explicitly through
                // the window token.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.favorite_view_rlAdd_tvTitle);
        TextView tvOk = (TextView) findViewById(R.id.favorite_view_rlAdd_tvOk);
        TextView tvCancel = (TextView) findViewById(R.id.favorite_view_rlAdd_tvCancel);
        etAdd = (EditText) findViewById(R.id.favorite_view_rlAdd_et);
        tvTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        tvOk.setTypeface(baseApplication.baseTypeface.getMedium());
        tvCancel.setTypeface(baseApplication.baseTypeface.getMedium());
        etAdd.setTypeface(baseApplication.baseTypeface.getRegular());
        rlAdd = (RelativeLayout) findViewById(R.id.favorite_view_rlAdd);
        // A tap on the overlay background dismisses it the same way Cancel does.
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneDialog();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and leaves the overlay open so the user can type
                // one.
                if (etAdd.getText().toString() != null && !etAdd.getText().toString().equals("")) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The DAO insert's return value is handed, together with the DAO, to
                            // addEqInstance.
                            EqSetting.addEqInstance(appDatabase.eqSettingDao(), appDatabase.eqSettingDao().insert(new EqSetting(etAdd.getText().toString())));
                            // View changes and the adapter refresh must run on the UI thread, not
                            // on the insert thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goneDialog();
                                    selectEqAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                } else
                    Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneDialog();
            }
        });
    }

    /**
     * Clears the text so the next open starts empty, and hides the keyboard that the add button
     * forced open.
     */
    private void goneDialog() {
        rlAdd.setVisibility(View.GONE);
        etAdd.setText("");
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etAdd.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, since super finishes the activity and a later setResult
        // would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
