package com.valdelin.contrl;

import com.valdelin.bean.Seat;

/**
 * Callers act on the boolean results of choose and cancle; false means the change was refused.
 */
public interface OnSeatClickListener{

	void Login();
	void toast(String msg);
	/**
	 * 已选座位个数达到最多显示
	 */
	void max();
	/**选择座位
	 * @param s
	 * @return 返回true,choose成功，反之失败
	 */
	boolean choose(Seat s);
	/**取消选择座位
	 * @param s
	 * @return 返回true,取消成功，反之失败
	 */
	boolean cancle(Seat s);

}
