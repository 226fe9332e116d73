/*
 * Mutable holder for tenant, organisation, email domain, country, IDM version and requested
 * products. It has no constructor logic or validation, so every field stays null until its setter
 * is called.
 */
package com.zallador.sci.idm.farms.model;

import com.zallador.sci.entities.Product;

import java.util.Collection;

public class FarmsInput {
    private String tenantName;
    private String idmVersion;
    private String orgName;
    private String emailDomain;
    private Collection<Product> requestedProducts;
    private String country;

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getIdmVersion() {
        return idmVersion;
    }

    public void setIdmVersion(String idmVersion) {
        this.idmVersion = idmVersion;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    public Collection<Product> getRequestedProducts() {
        return requestedProducts;
    }

    /**
     * Stores the caller's collection itself, so later changes made by the caller show through
     * getRequestedProducts.
     */
    public void setRequestedProducts(Collection<Product> requestedProducts) {
        this.requestedProducts = requestedProducts;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
