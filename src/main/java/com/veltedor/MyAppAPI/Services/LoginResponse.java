package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.Models.Member;

/**
 * A sign-in's outcome: the member built from the token (holding the access and refresh tokens)
 * and the organization the token is for, 0 when none.
 */
public class LoginResponse {
    public int organizationId;
    public Member member;

    public LoginResponse(int organizationId, Member member) {
        this.organizationId = organizationId;
        this.member = member;
    }
}
