// Stand-in for Minecraft's ServerData: the server entry the client joined.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    private final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public ServerData(String name, String ip) {
        this(name, ip, Type.OTHER);
    }

    public Type type() {
        return type;
    }

    public enum Type {
        LAN, REALM, OTHER
    }
}
