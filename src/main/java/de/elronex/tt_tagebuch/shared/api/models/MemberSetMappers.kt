/*
 * Builds the MemberSetBody request from an existing Member plus edited form values, and turns each
 * MemberContactDto into a MemberContactSetBody for the contacts list.
 */
package de.elronex.tt_tagebuch.shared.api.models

/**
 * Takes id, ttr and qttr from the receiver, sending a null id when it is 0 or below. Null street,
 * city, phone or email become empty strings, while a blank postal code or birthdate becomes null.
 * A null or blank gender becomes "unknown", so " " is sent as "unknown".
 */
fun Member.toSetBody(
    firstname: String,
    lastname: String,
    street: String?,
    city: String?,
    postalCode: String?,
    birthdate: String?,
    phone: String?,
    email: String?,
    active: Boolean,
    testMembership: Boolean,
    picsInInternetAllowed: Boolean,
    gender: String?,
    memberFormHandedOver: Boolean,
    adultReleaseApproved: Boolean,
    adultReserveApproved: Boolean,
    contacts: List<MemberContactSetBody>,
): MemberSetBody =
    MemberSetBody(
        id = if (id > 0) id else null,
        firstname = firstname,
        lastname = lastname,
        street = street.orEmpty(),
        city = city.orEmpty(),
        postalCode = postalCode?.takeIf { it.isNotBlank() },
        birthdate = birthdate?.takeIf { it.isNotBlank() },
        phone = phone.orEmpty(),
        email = email.orEmpty(),
        active = active,
        testMembership = testMembership,
        picsInInternetAllowed = picsInInternetAllowed,
        gender = gender?.takeIf { it.isNotBlank() } ?: "unknown",
        ttr = this.ttr,
        qttr = qttr,
        memberFormHandedOver = memberFormHandedOver,
        adultReleaseApproved = adultReleaseApproved,
        adultReserveApproved = adultReserveApproved,
        contacts = contacts,
    )

/**
 * Copies the five contact fields one to one, with no blank checks.
 */
fun MemberContactDto.toSetBody(): MemberContactSetBody =
    MemberContactSetBody(
        type = type,
        value = value,
        isParent = isParent,
        parentName = parentName,
        isPrimary = isPrimary,
    )
