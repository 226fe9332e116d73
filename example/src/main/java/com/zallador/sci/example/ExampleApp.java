package com.zallador.sci.example;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts Tomcat 9 with the example web app, whose pages the IDM filter protects per tenant: open
 * http://localhost:8080/acme/ or http://localhost:8080/globex/. The port is the example.port
 * setting, the IDM server the idm.url setting of the adapter config.
 */
public class ExampleApp {

	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("example-tomcat").toString());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		tomcat.getServer().setParentClassLoader(ExampleApp.class.getClassLoader());
		tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("example.port", 8080)).getServer().await();
	}
}
