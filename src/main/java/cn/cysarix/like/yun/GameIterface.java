/*
 * Callbacks through which the game reports a timeout or a cleared level.
 */
package cn.cysarix.like.yun;

public interface GameIterface
{
	public void timeOver();     //超时
	public void nextGame();		//过关
}
