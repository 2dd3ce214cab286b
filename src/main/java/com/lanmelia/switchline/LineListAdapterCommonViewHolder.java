/*
 * Binds each LineEntity to its row view: the line name goes into the text field, and the selection
 * marker shows only for the entry flagged as selected.
 */
package com.lanmelia.switchline;

import android.content.Context;
import android.view.View;

import com.lanmelia.baseadapter.CommonAdapter;
import com.lanmelia.baseadapter.ViewHolder;
import com.welmetec.R;

import java.util.List;

public class LineListAdapterCommonViewHolder extends CommonAdapter<LineEntity> {

	public LineListAdapterCommonViewHolder(Context context,
			List<LineEntity> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, LineEntity bean) {
		holder.setText(R.id.line_name,bean.getLineName());
		
		if(bean.isSelect()){
			holder.setVisibility(R.id.SelectImg, View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so rows stay aligned.
			holder.setVisibility(R.id.SelectImg, View.INVISIBLE);
		}
	}
}
