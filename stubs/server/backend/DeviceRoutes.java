// Back-end stand-in: the URLs of the device screens (see Backend).
package backend;

class DeviceRoutes {
	static void register(Backend b) {
	}
}
