/*
 * Contract for a principal of type T, its bearer token and its SAGCloudUser details.
 */
package com.zallador.sci.entities;

public interface SAGPrincipal<T> {

	 public T getPrincipal();

     public String getBearerToken();

     public SAGCloudUser getUserInfo();
     
}
