// Stand-in for the outside ad SDK's video check listener: ready, or failed with a code.
package net.slidingmenu.tools.video;

public interface slidingccxc {
	void slibosd();

	void slibnsd(int errorCode);
}
