package com.ralmerel.android.server.data;

import java.util.List;

/**
 * User profile. Every field is nullable, so an update can carry only the field that changed.
 */
public class Profile {

    private String country;
    private String city;
    private Integer age;
    private String externalId;
    /**
     * The linked social accounts. Filled by the server only.
     */
    private List<SocialProvider> socialProviders;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<SocialProvider> getSocialProviders() {
        return socialProviders;
    }
}
