// Back-end stand-in: the URLs of the redbag screens (see Backend).
package backend;

class RedBagRoutes {
	static void register(Backend b) {
	}
}
