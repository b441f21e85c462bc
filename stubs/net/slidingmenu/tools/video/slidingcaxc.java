// Stand-in for the outside ad SDK's video play listener: failed, completed, completed (server side), broken off.
package net.slidingmenu.tools.video;

public interface slidingcaxc {
	void slibwsd();

	void slibvsd();

	void slibusd(boolean callback);

	void slibxsd();
}
