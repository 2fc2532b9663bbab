package com.teltano.loochadroid.gesture;

/**
 * 
 * description:
 * 处理手势事件的监听器
 *
 */
public interface GestureListener {
	
	/**
	 * description:
	 * 点击时调用
	 * 
	 * @param v 附属于的视图
	 * @param id 手势的ID，见GestureImageView
	 * @return 是否需要继续中断后续的事件处理
	 */
	public boolean onGesture(GestureImageView v,long id);
}
