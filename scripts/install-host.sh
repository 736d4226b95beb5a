#!/usr/bin/env bash
# Installs what the build and the IDE need on a new Debian machine: the Eclipse 4.26 bundles and Xvfb.
set -eu
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq libeclipse-ui-ide-application-java libeclipse-ui-editors-java libeclipse-ui-views-java \
  libeclipse-ui-forms-java libeclipse-ui-navigator-resources-java libequinox-launcher-java \
  libeclipse-e4-ui-workbench-addons-swt-java libeclipse-e4-ui-css-swt-theme-java libeclipse-emf-ecore-change-java \
  libbatik-java libcommons-jxpath-java xvfb >/dev/null
