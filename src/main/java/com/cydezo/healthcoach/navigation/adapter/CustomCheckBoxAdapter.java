/*
 * Shows a list of strings as rows, each with a label and a checkbox, and keeps the checked strings
 * in selectedProblem. Every check or uncheck updates that list and tells ContactFragmentHFY
 * whether at least one item is now selected. The same string object is used as the row's label
 * text, as the checkbox's tag, and as the entry in selectedProblem.
 */
package com.cydezo.healthcoach.navigation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.navigation.ContactFragmentHFY;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;

import java.util.ArrayList;

public class CustomCheckBoxAdapter extends BaseAdapter
{
	/**
	 * These two fields only hold the views of the row most recently bound in getView, not of every
	 * row.
	 */
	private HFTextviewRobotoMedium tvDeviceName;
	private CheckBox cbDevice;

	private LayoutInflater inflter;
	private ArrayList<String> addedCheckBox;
	private ContactFragmentHFY contactFragmentHFY;
	/**
	 * Selection state is kept here by item string, not by position. If the list holds equal
	 * strings, those rows check and uncheck together.
	 */
	public ArrayList<String> selectedProblem;

	public CustomCheckBoxAdapter(ContactFragmentHFY contactFragmentHFY, ArrayList<String> addedCheckBox) {
		this.contactFragmentHFY = contactFragmentHFY;
		this.addedCheckBox = addedCheckBox;
		this.inflter = LayoutInflater.from(this.contactFragmentHFY.getContext());
		this.selectedProblem = new ArrayList<>();
	}
	
	@Override
	public int getCount()
	{
		return this.addedCheckBox.size();
	}

	@Override
	public String getItem(int position)
	{
		return this.addedCheckBox.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			view = this.inflter.inflate(R.layout.checkbox_layout, parent, false);

			this.tvDeviceName = (HFTextviewRobotoMedium) view.findViewById(R.id.tvDeviceName);

			this.cbDevice = (CheckBox) view.findViewById(R.id.cbDevice);
			// The listener is attached once, when the row is inflated. It finds its item through
			// the tag, so it stays correct when the row is recycled for another position.
			this.cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The tag holds the item currently bound to this (possibly recycled) row
					String item = (String) buttonView.getTag();
					// The contains check stops a string from being added twice when
					// setChecked(true) is repeated while rebinding.
					if (isChecked && !CustomCheckBoxAdapter.this.selectedProblem.contains(item))
					{
						CustomCheckBoxAdapter.this.selectedProblem.add(item);
					}
					else if(!isChecked)
					{
						CustomCheckBoxAdapter.this.selectedProblem.remove(item);
					}

					// The fragment is enabled while one or more items are selected, and disabled
					// again once the last one is unchecked.
					CustomCheckBoxAdapter.this.contactFragmentHFY.setEnable(selectedProblem.size() > 0);
				}
			});
		}
		else
		{
			this.tvDeviceName = (HFTextviewRobotoMedium) view.findViewById(R.id.tvDeviceName);
			this.cbDevice = (CheckBox) view.findViewById(R.id.cbDevice);
		}

		this.tvDeviceName.setText(getItem(position));
		// The tag must be set before setChecked. setChecked can fire the listener above, and that
		// listener reads the tag, so a recycled row would otherwise add or remove the item it
		// showed before.
		this.cbDevice.setTag(getItem(position));
		this.cbDevice.setChecked(this.selectedProblem.contains(getItem(position)));

		return view;
	}
}
