// Back-end stand-in: the URLs of the action screens (see Backend).
package backend;

class ActionRoutes {
	static void register(Backend b) {
	}
}
