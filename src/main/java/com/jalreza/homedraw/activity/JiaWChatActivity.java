/*
 * Screen that only supplies its layout; it has no view holder and sets nothing up in the header.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

public class JiaWChatActivity extends BaseTitleActivity {

	@Override
	protected TitleViewHolder initViewHolder() {
		return null;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_wchat_activity;
	}

}
