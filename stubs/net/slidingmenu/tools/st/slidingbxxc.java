// Stand-in for the outside ad SDK's spot ad listener: shown, failed to show, closed.
package net.slidingmenu.tools.st;

public interface slidingbxxc {
	void slibqsd();

	void slibpsd();

	void slibrsd();
}
