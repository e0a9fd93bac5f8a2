// Stand-in for the native libXray library (Go, bound for Android): not the real proxy core.
package libXray

/** Called back with each socket the core opens, so the VPN service can keep it out of the tunnel. */
interface DialerController {
    fun protectFd(fd: Long): Boolean
}
