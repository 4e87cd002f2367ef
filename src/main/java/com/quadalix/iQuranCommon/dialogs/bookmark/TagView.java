/*
 * Shows one Tag as a check box row. The FrameLayout inflates view_tag, keeps its tag_name
 * CheckBox, stores the Tag as the view's own tag object and uses the tag's name as the box label.
 */
package com.quadalix.iQuranCommon.dialogs.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.quadalix.iQuranCommon.R$id;
import com.quadalix.iQuranCommon.R$layout;
import com.quadalix.iQuranCommon.data.model.Tag;

public class TagView extends FrameLayout {

	/**
	 * Assigned by inflateLayout, which every constructor calls first, so bindTag and setTag can
	 * use it.
	 */
	private CheckBox checkBox;

	public TagView(Context context) {
		super(context);
		inflateLayout();
	}

	public TagView(Context context, Tag tag, boolean checked) {
		super(context);
		inflateLayout();
		bindTag(tag, checked);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout();
	}

	public void bindTag(Tag tag, boolean isChecked) {
		super.setTag(tag);
		updateLabel();
		checkBox.setChecked(isChecked);
	}

	/**
	 * Unlike bindTag, this always leaves the box unchecked. It overloads View.setTag(Object), so a
	 * call made through that signature skips the label update.
	 */
	public void setTag(Tag tag) {
		super.setTag(tag);
		updateLabel();
		checkBox.setChecked(false);
	}

	@Override
	public Tag getTag() {
		return (Tag) super.getTag();
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean value) {
		checkBox.setChecked(value);
	}

	private void updateLabel() {
		Tag t = getTag();

		// With a null tag the previous label stays in place.
		if (t != null) {
			checkBox.setText(t.getName());
		}
	}

	private void inflateLayout() {
		final LayoutInflater li = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R$layout.view_tag, this, true);

		checkBox = (CheckBox) findViewById(R$id.tag_name);

	}
}
