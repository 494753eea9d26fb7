/*
 * Builds and shows an alert dialog with three number pickers, each limited to 1 through 5, and
 * copies each picker's value into a matching text view whenever it changes. Construct with three
 * starting values, call createNumberPicKDialog, and read the choices through GetNumViewVal once
 * the DialogReturn listener reports which button was pressed. The picker and text view fields are
 * assigned only inside createNumberPicKDialog, so GetNumViewVal depends on that call having
 * happened first. The listener can be set before or after the dialog is shown.
 */
package cn.valririo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.valririo.common.Utils;

import com.jalreza.homedraw.R;

public class NumberPickDialogUtil  implements NumberPicker.OnValueChangeListener{
	private NumberPicker mNp1, mNp2, mNp3;// 滑动选择数字
	private TextView mNumView1, mNumView2, mNumView3;// 对应显示框
	private int mNum1Val, mNum2Val,mNum3Val;// 初始值
	private Activity activity;

	public NumberPickDialogUtil(Activity _activity, int _num1Val, int _num2Val, int _num3Val) {
		activity=_activity;
		mNum1Val=_num1Val;
		mNum2Val=_num2Val;
		mNum3Val=_num3Val;
	}

	public AlertDialog createNumberPicKDialog(){
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.common_number, null);
		mNp1 = (NumberPicker) ll.findViewById(R.id.common_np1);// 滑动选择数字
		mNp1.setMinValue(1);
		mNp1.setMaxValue(5);
		// A starting value of 0 selects 2 on the first picker and 1 on the other two, while the
		// text views below are still given the raw starting values.
		mNp1.setValue(mNum1Val==0?2:mNum1Val);
		mNp1.setOnValueChangedListener(this);
		mNp2 = (NumberPicker) ll.findViewById(R.id.common_np2);// 滑动选择数字
		mNp2.setMinValue(1);
		mNp2.setMaxValue(5);
		mNp2.setValue(mNum2Val==0?1:mNum2Val);
		mNp2.setOnValueChangedListener(this);
		mNp3 = (NumberPicker) ll.findViewById(R.id.common_np3);// 滑动选择数字
		mNp3.setMinValue(1);
		mNp3.setMaxValue(5);
		mNp3.setValue(mNum3Val==0?1:mNum3Val);
		mNp3.setOnValueChangedListener(this);
		mNumView1 = (TextView) ll.findViewById(R.id.room_num1);// 对应显示框
		mNumView2 = (TextView) ll.findViewById(R.id.room_num2);// 对应显示框
		mNumView3 = (TextView) ll.findViewById(R.id.room_num3);// 对应显示框
		mNumView1.setText(String.valueOf(mNum1Val));
		mNumView2.setText(String.valueOf(mNum2Val));
		mNumView3.setText(String.valueOf(mNum3Val));
		// show() both creates and displays the dialog, so the caller receives one that is already
		// on screen.
		return new AlertDialog.Builder(activity)
				.setTitle("")
				.setView(ll)
				.setPositiveButton("设置", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mDlgReturn is read when the button is clicked, not when the dialog is
						// built, so a listener set after show() is still called.
						if(mDlgReturn!=null){
							mDlgReturn.onDialogCompleted(true);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mDlgReturn!=null){
							mDlgReturn.onDialogCompleted(false);
						}
					}
				}).show();
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// The source picker is found by reference comparison; Utils.hideInputMethod is called on
		// it before its value is copied into the matching text view.
		if (picker == mNp1) {
			Utils.hideInputMethod(mNp1);
			mNumView1.setText(String.valueOf(mNp1.getValue()));
		}
		else if (picker == mNp2) {
			Utils.hideInputMethod(mNp2);
			mNumView2.setText(String.valueOf(mNp2.getValue()));
		}
		else if (picker == mNp3) {
			Utils.hideInputMethod(mNp3);
			mNumView3.setText(String.valueOf(mNp3.getValue()));
		}
	}

	/**
	 * 获取对应选择器当前选中的值
	 * @param index 取值对象标签
	 * @return
	 */
	public int GetNumViewVal(int index){
		// Index 1 to 3 selects a picker; any other index returns 0, which no picker can hold
		// because each minimum is 1.
		switch (index) {
		case 1:
			return	mNp1.getValue();
		case 2:
			return	mNp2.getValue();
		case 3:
			return	mNp3.getValue();
		default:
			break;
		}
		return 0;
	}
	
	
	/**
	 * Null until setDlgListener is called; both button handlers skip the callback while it is
	 * null.
	 */
	private DialogReturn mDlgReturn;
	/**
	 * 对话框返回函数
	 */
	public interface DialogReturn {
		/**
		 * Receives true from the confirm button and false from the cancel button.
		 */
		void onDialogCompleted(boolean success);
	}
	
	/**
	 * 返回对话框点击事件
	 * @param l
	 */
	public void setDlgListener(DialogReturn l) {
		mDlgReturn = l;
	}
}
