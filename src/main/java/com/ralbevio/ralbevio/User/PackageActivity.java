/*
 * Builds a three-level expandable price list from the bundled myjson.json asset. loadJSONFromAsset
 * reads it as text, Gson maps it to PackageResponse, and onCreate inflates one row_first view per
 * package, one row_second per car category inside it, and one row_third per model with its price.
 * Touching a header shows or hides the section beneath it and swaps its arrow or plus/minus image.
 * Tapping a model row stores that model's package id in TaxiAppSessionManager and opens
 * PickUpActivity.
 */
package com.ralbevio.ralbevio.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.model.PackageResponse;

import java.io.IOException;
import java.io.InputStream;

public class PackageActivity extends BaseActivity {

    private LinearLayout mLinearListView;
    PackageResponse response;
    /**
     * Each flag is one field shared by all rows and sets how rows start; a row's toggle reads its
     * own open state.
     */
    boolean isFirstViewClick = false;
    boolean isSecondViewClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);
        Gson mGson = new Gson();
        // The asset is parsed once here; the loops below walk response.packages, each package's
        // details and each detail's models by index.
        response = mGson.fromJson(loadJSONFromAsset().toString(), PackageResponse.class);


        // Views are built depth first: each model row goes into its category section, each
        // category into its package section, and the package row is added to the list last.
        for (int i = 0; i < response.packages.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mLinearView = inflater.inflate(R.layout.row_first, null);

            final TextView mProductName = (TextView) mLinearView.findViewById(R.id.textViewName);
            RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView.findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = (ImageView) mLinearView.findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);

            // All rows are built inside this loop before any touch can change the flag, so every
            // package section starts hidden with the down arrow.
            if (!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setBackgroundResource(R.drawable.arow_down);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setBackgroundResource(R.drawable.arow_up);

            }
            // The toggle checks this row's own section visibility, captured as a final local, so
            // rows open and close independently. It also writes the shared flag, which no later
            // row reads since all rows already exist. Returning false leaves the touch unconsumed.
            mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
                        isFirstViewClick = true;
                        mImageArrowFirst.setBackgroundResource(R.drawable.arow_up);
                        mLinearScrollSecond.setVisibility(View.VISIBLE);

                    } else {
                        isFirstViewClick = false;
                        mImageArrowFirst.setBackgroundResource(R.drawable.arow_down);
                        mLinearScrollSecond.setVisibility(View.GONE);

                    }

                    return false;
                }
            });
            // Sets the package name after the listener is attached; order does not matter here
            // since both only touch this row.
            String name = response.packages.get(i).name;
            mProductName.setText(name);

            for (int j = 0; j < response.packages.get(i).details.size(); j++) {

                LayoutInflater inflater1 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mLinearView1 = inflater1.inflate(R.layout.row_second, null);

                final TextView mSubItemName = (TextView) mLinearView1.findViewById(R.id.textViewTitle);
                RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView1.findViewById(R.id.linearSecond);
                final ImageView mImageArrowSecond = (ImageView) mLinearView1.findViewById(R.id.imageSecondArrow);
                final LinearLayout mLinearScrollThird = (LinearLayout) mLinearView1.findViewById(R.id.linear_scroll_third);

                // Same rule one level down: every category starts collapsed with the plus image.
                if (!isSecondViewClick) {
                    mLinearScrollThird.setVisibility(View.GONE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.plus);
                } else {
                    mLinearScrollThird.setVisibility(View.VISIBLE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.minaz);

                }


                // Same toggle for a category's model list, switching between the plus and minaz
                // images instead of arrows.
                mLinearSecondArrow.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (mLinearScrollThird.getVisibility() != View.VISIBLE) {

                            isSecondViewClick = true;
                            mImageArrowSecond.setBackgroundResource(R.drawable.minaz);
                            mLinearScrollThird.setVisibility(View.VISIBLE);
                        } else {
                            isSecondViewClick = false;
                            mImageArrowSecond.setBackgroundResource(R.drawable.plus);
                            mLinearScrollThird.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });


                // The category label comes from the detail's car field.
                String catName = response.packages.get(i).details.get(j).car;

                mSubItemName.setText(catName);

                for (int k = 0; k < response.packages.get(i).details.get(j).models.size(); k++) {

                    LayoutInflater inflater3 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mLinearView3 = inflater3.inflate(R.layout.row_third, null);

                    TextView mItemName = (TextView) mLinearView3.findViewById(R.id.textViewItemName);
                    // The package id rides on the name view's tag and is read back in the click
                    // handler, so the listener keeps no per-row variable of its own.
                    mItemName.setTag(response.packages.get(i).details.get(j).models.get(k).package_id);

                    TextView mItemPrice = (TextView) mLinearView3.findViewById(R.id.textViewItemPrice);

                    // Model name and price are shown as the strings held in the parsed response.
                    String itemName = response.packages.get(i).details.get(j).models.get(k).model;
                    String itemPrice = response.packages.get(i).details.get(j).models.get(k).price;

                    mItemName.setText(itemName);
                    mItemPrice.setText(itemPrice);
                    mLinearView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // v is the clicked row_third view, so this finds that row's own name
                            // view and reads its tag.
                            TextView tv = (TextView)v.findViewById(R.id.textViewItemName);
                            // The chosen package goes through the session manager, not the intent,
                            // and PickUpActivity carries the booking on.
                            TaxiAppSessionManager.getInstance().setPackageId(tv.getTag().toString());
                            Intent i = new Intent(PackageActivity.this,
                                    PickUpActivity.class);
                            startActivity(i);

                        }
                    });
                    // Appended inside the loop, so models appear in the order they have in the
                    // JSON.
                    mLinearScrollThird.addView(mLinearView3);
                }
                mLinearScrollSecond.addView(mLinearView1);
            }
            mLinearListView.addView(mLinearView);

        }
    }


    /**
     * Sizes the buffer from available(), reads once into it and decodes the bytes as UTF-8;
     * returns null when opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = this.getAssets().open("myjson.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

            return json;

    }

    /**
     * Re-parses the asset into response without rebuilding the rows already made in onCreate, so
     * the screen shows the data as it was first loaded.
     */
    public void setData(){
        Gson mGson = new Gson();
        response = mGson.fromJson(loadJSONFromAsset().toString(), PackageResponse.class);
    }
}
