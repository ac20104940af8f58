/*
 * Binds Plan rows into row_sub_plan views: title, price label, the selected state on the whole
 * row, and a status label shown only for purchased plans. Binding only reads the Plan flags and
 * never changes them, so whoever changes isSelected, isPurchased or isExpired must notify the
 * adapter.
 */
package com.billing.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blog.writer.R;
import com.billing.model.Plan;

import java.util.ArrayList;

/**
 * The plans, one row each with its title and price label; the selected plan is highlighted, and a
 * purchased plan says whether it is active or expired.
 */
public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanHolder> {

    public interface PlanSelectionListener {
    }

    public final Activity activity;
    public final ArrayList<Plan> plans;
    public final PlanSelectionListener listener;

    public PlanListAdapter(Activity activity, ArrayList<Plan> plans, PlanSelectionListener listener) {
        this.activity = activity;
        this.plans = plans;
        this.listener = listener;
    }

    public static class PlanHolder extends RecyclerView.ViewHolder {
        public final TextView title, price, status;

        public PlanHolder(View row) {
            super(row);
            title = row.findViewById(R.id.txtPlanTitle);
            price = row.findViewById(R.id.txtPlanPrice);
            status = row.findViewById(R.id.txtPlanStatus);
        }
    }

    @NonNull
    @Override
    public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlanHolder(LayoutInflater.from(activity).inflate(R.layout.row_sub_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlanHolder holder, int position) {
        Plan plan = plans.get(position);
        holder.title.setText(plan.title);
        holder.price.setText(plan.priceLabel);
        // The selected state on the row lets its state-list drawables highlight the chosen plan.
        holder.itemView.setSelected(plan.isSelected);
        holder.status.setVisibility(plan.isPurchased ? View.VISIBLE : View.GONE);
        // The text is set even while the label is hidden; isExpired only shows for purchased
        // plans, e.g. isPurchased and isExpired both true show label_plan_expired.
        holder.status.setText(plan.isExpired ? R.string.label_plan_expired : R.string.label_plan_purchased);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
