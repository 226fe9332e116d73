/*
 * Tests the entity helpers: exact-match checks of channel and product names, region lookup that
 * ignores case, the regex checks behind user attributes, and the rule that a user's tenant can be
 * set only once.
 */
package com.zallador.sci.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class EntitiesTest {

	@Test
	public void namesAreCheckedExactly() {
		assertTrue(ChannelName.isValidChannel("AWS_MARKETPLACE"));
		// Case matters, so the lower-case form of a valid channel is rejected. A null name gives
		// false rather than an exception.
		assertFalse(ChannelName.isValidChannel("aws_marketplace"));
		assertFalse(ChannelName.isValidChannel(null));
		assertTrue(Product.isValidProduct("apigateway"));
		assertFalse(Product.isValidProduct("ApiGateway"));
	}

	@Test
	public void regionsAreFoundIgnoringCase() {
		// Region lookup ignores case but throws IllegalArgumentException for an unknown name
		// instead of returning null.
		assertEquals(Regions.EU_CENTRAL_1, Regions.getRegionByName("EU-Central-1"));
		assertThrows(IllegalArgumentException.class, () -> Regions.getRegionByName("mars-1"));
	}

	@Test
	public void userAttributesValidateTheWholeValue() {
		assertTrue(UserAttributes.Email.validate("anna@example.com"));
		// An address with no dot after the at sign fails.
		assertFalse(UserAttributes.Email.validate("anna@example"));
		assertTrue(UserAttributes.phone.validate("+1 (555) 123-4567"));
		assertTrue(UserAttributes.FirstName.validate("Zoë-Anne"));
		assertFalse(UserAttributes.FirstName.validate("<script>"));
		// A line break anywhere in the value fails the check.
		assertFalse(UserAttributes.ProfilePicture.validate("two\nlines"));
		// The names pattern lets hyphens, apostrophes and spaces through but not angle brackets.
		assertTrue("Anna-Maria O'Toole".matches(RegExBasedValidations.REGEX_BLACK_LISTED_CHAR_FOR_NAMES));
		assertFalse("Anna <b>".matches(RegExBasedValidations.REGEX_BLACK_LISTED_CHAR_FOR_NAMES));
	}

	@Test
	public void aUsersTenantIsSetOnce() {
		SAGCloudUser user = new SAGCloudUser("anna", Set.of("admin"));
		user.setTenantId("acme");
		assertEquals("acme", user.getTenantId());
		// A second, different tenant throws IllegalArgumentException. So does setting a tenant on
		// a user built with a Tenant.
		assertThrows(IllegalArgumentException.class, () -> user.setTenantId("globex"));

		SAGCloudUser withTenant = new SAGCloudUser("bob", new Tenant("globex"));
		assertThrows(IllegalArgumentException.class, () -> withTenant.setTenantId("acme"));
		// A user built without a tenant throws NullPointerException from getTenantId instead of
		// returning null.
		assertThrows(NullPointerException.class, () -> new SAGCloudUser("carl").getTenantId());
		assertEquals(new Tenant("acme").hashCode(), new Tenant("acme").hashCode());
	}
}
