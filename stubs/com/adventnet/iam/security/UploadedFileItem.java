package com.adventnet.iam.security;

/**
 * Stand-in for the sign-in service's uploaded file, handed to an activity action; empty.
 */
public class UploadedFileItem
{
}
