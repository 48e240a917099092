// Back-end stand-in: the URLs of the ad screens (see Backend).
package backend;

class AdRoutes {
	static void register(Backend b) {
	}
}
