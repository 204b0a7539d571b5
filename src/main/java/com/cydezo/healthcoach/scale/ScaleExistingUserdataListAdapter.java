/*
 * A RecyclerView adapter that lists the users already stored on a scale. Each row shows the user's
 * initials, birth date and a gender icon. A tap on a row is passed to an optional callback
 * together with the row's position and user model.
 */
package com.cydezo.healthcoach.scale;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ScaleExistingUserdataListAdapter extends RecyclerView.Adapter<ScaleExistingUserdataListAdapter.ViewHolder> {

    private final Bf800SelectedScaleSettings activity;
    /**
     * The caller's list is kept by reference, so changes to it show up in the next binding once
     * the adapter is notified.
     */
    private final List<ExistingUserModel> existingUsers;
    /**
     * Formats birth dates with the shared date pattern in the device's default locale.
     */
    private SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
    private OnRecyclerItemClick onRecyclerItemClick;

    public ScaleExistingUserdataListAdapter(Bf800SelectedScaleSettings activity, OnRecyclerItemClick onRecyclerItemClick, List<ExistingUserModel> existingUserModels) {
        this.activity = activity;
        this.onRecyclerItemClick = onRecyclerItemClick;
        this.existingUsers = existingUserModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The settings activity supplies the inflater context for each row.
        View view = LayoutInflater.from(activity).inflate(R.layout.scale_user_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ExistingUserModel existingUser = existingUsers.get(position);
        viewHolder.tvUserInitial.setText(existingUser.initials);
        viewHolder.tvUserBirthDate.setText(sdfDate.format(existingUser.dateOfBirth));
        // A gender value of exactly 1 shows the male icon. Every other value shows the female
        // icon.
        viewHolder.ivScaleGender.setImageResource(existingUser.gender == 1 ? R.drawable.icon_scale_male : R.drawable.icon_scale_female);
        viewHolder.ll_ConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClick != null) {
                    // The position and user are the ones captured when the row was bound. The tap
                    // is ignored when no callback was given.
                    onRecyclerItemClick.onRecyclerItemClick(position, existingUser);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return existingUsers.size();
    }

    public ExistingUserModel getItem(int position) {
        return existingUsers.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ConstraintLayout ll_ConstraintLayout;
        public HFTextviewRobotoMedium tvUserInitial;
        public HFTextviewRobotoMedium tvUserBirthDate;
        public ImageView ivScaleGender;

        /**
         * Looks up the row's child views once, so binding does not repeat findViewById.
         */
        public ViewHolder(View mView) {
            super(mView);
            view = mView;
            tvUserInitial = view.findViewById(R.id.tvUserInitial);
            tvUserBirthDate = view.findViewById(R.id.tvUserBirthDate);
            ivScaleGender = view.findViewById(R.id.ivScaleGender);
            ll_ConstraintLayout = view.findViewById(R.id.ll_constraint);

        }
    }

    /**
     * Receives the row's position and its user when a row is tapped.
     */
    public interface OnRecyclerItemClick {
        void onRecyclerItemClick(int position, ExistingUserModel clickedExistingUser);
    }
}
