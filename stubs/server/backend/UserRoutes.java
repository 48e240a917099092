// Back-end stand-in: the URLs of the user screens (see Backend).
package backend;

class UserRoutes {
	static void register(Backend b) {
	}
}
