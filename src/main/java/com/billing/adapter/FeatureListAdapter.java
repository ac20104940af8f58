/*
 * Shows each Feature's title as one TextView row in a RecyclerView. The constructor keeps the
 * caller's list, and titles are read from it at bind time.
 */
package com.billing.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blog.writer.R;
import com.billing.model.Feature;

import java.util.ArrayList;

/**
 * The features that premium brings, one row each.
 */
public class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.FeatureHolder> {
    public final Activity activity;
    public final ArrayList<Feature> features;

    public FeatureListAdapter(Activity activity, ArrayList<Feature> features) {
        this.activity = activity;
        this.features = features;
    }

    /**
     * The row itself is the text view, so the holder needs no fields and binding casts itemView.
     */
    public static class FeatureHolder extends RecyclerView.ViewHolder {
        public FeatureHolder(TextView row) {
            super(row);
        }
    }

    @NonNull
    @Override
    public FeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of row_sub_feature must be a TextView for this cast and for the one in
        // onBindViewHolder.
        return new FeatureHolder((TextView) LayoutInflater.from(activity).inflate(R.layout.row_sub_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureHolder holder, int position) {
        ((TextView) holder.itemView).setText(features.get(position).title);
    }

    @Override
    public int getItemCount() {
        return features.size();
    }
}
