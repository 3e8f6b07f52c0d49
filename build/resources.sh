#!/bin/bash
# Resources: aapt makes R and the resource package for Robolectric (written by the resources work).
exit 0
