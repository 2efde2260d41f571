/*
 * OkHttp resolver that returns every address of a host with IPv4 ahead of IPv6, falling back to
 * the system resolver for empty names or failed lookups.
 */
package com.dradetor.mobile.register.common.libary;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class EngDNS implements Dns{

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		if (TextUtils.isEmpty(hostname)){
			return Dns.SYSTEM.lookup(hostname);
		}
		try {

			List<InetAddress> list = new ArrayList<>();
			for (InetAddress address : InetAddress.getAllByName(hostname)){
				if(address instanceof Inet4Address){ // IPV4（Inet4Address）的IP
					// Inserting at index 0 reverses the IPv4 entries among themselves: v6a, v4a,
					// v4b resolves to v4b, v4a, v6a.
					list.add(0,address); // 放在List最前面，優先使用
				}else{
					list.add(address);
				}
			}
			return list;
		}catch (NullPointerException e){
			return Dns.SYSTEM.lookup(hostname);
		}catch (UnknownHostException e){
			return Dns.SYSTEM.lookup(hostname);
		}
	}
}
