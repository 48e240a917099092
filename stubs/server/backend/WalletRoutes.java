// Back-end stand-in: the URLs of the wallet screens (see Backend).
package backend;

class WalletRoutes {
	static void register(Backend b) {
	}
}
