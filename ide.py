#!/usr/bin/env python3
"""Builds the plug-in, assembles the Eclipse runtime around it and starts the IDE workbench.

  python3 ide.py build            build and assemble target/ide (the install location)
  python3 ide.py start [WORKSPACE] build, then open the workbench (default workspace target/workspace)
  python3 ide.py test [FILTER]    build, run the tests inside the workbench, exit 1 on a failure
"""
import os
import re
import shutil
import subprocess
import sys
import threading
import time
import zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
# MCUIDE_TARGET moves the whole build elsewhere, so that builds can run side by side
TARGET = os.path.abspath(os.environ.get('MCUIDE_TARGET', os.path.join(ROOT, 'target')))
DEPS = os.path.join(TARGET, 'deps')
HOME = os.path.join(TARGET, 'ide')
PLUGINS = os.path.join(HOME, 'plugins')
PRODUCT = 'mcuide.product'

# Plain jars that the platform needs as bundles: artifact -> (symbolic name, exported version or None)
WRAP = {
    'batik-css': ('org.apache.batik.css', None),
    'batik-util': ('org.apache.batik.util', None),
    'batik-i18n': ('org.apache.batik.i18n', None),
    'batik-constants': ('org.apache.batik.constants', None),
    'batik-shared-resources': ('org.apache.batik.shared.resources', None),
    'xmlgraphics-commons': ('org.apache.xmlgraphics', None),
    'xml-apis-ext': ('org.w3c.css.sac', '1.3.0'),
    'commons-logging': ('org.apache.commons.logging', None),
    'commons-jxpath': ('org.apache.commons.jxpath', '1.3.0'),
    'lucene-core': ('org.apache.lucene.core', None),
    'lucene-analysis-common': ('org.apache.lucene.analysis-common', None),
    'lucene-analysis-smartcn': ('org.apache.lucene.analysis-smartcn', None),
}
# Embedded in the plug-in, or build tools only
SKIP = ('fastjson', 'jdom2', 'biz.aQute.bnd', 'animal-sniffer-annotations', 'org.eclipse.equinox.launcher')
START = {
    'org.eclipse.equinox.common': '@2:start',
    'org.eclipse.core.runtime': '@start',
    'org.apache.felix.scr': '@2:start',
    'org.eclipse.equinox.event': '@2:start',
}


def sh(*cmd, **kw):
    subprocess.run(cmd, check=True, **kw)


def manifest(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return {}
    text = re.sub(r'\r?\n ', '', text)
    return dict(l.split(': ', 1) for l in text.splitlines() if ': ' in l)


def split_name(jar):
    m = re.match(r'(.+?)-(\d[\w.\-]*)\.jar$', os.path.basename(jar))
    return m.group(1), m.group(2)


def bundle_version(version):
    parts = re.findall(r'\d+', version)[:3]
    return '.'.join(str(int(p)) for p in parts + ['0'] * (3 - len(parts)))


def wrap(jar, bnd):
    artifact, version = split_name(jar)
    name, exported = WRAP[artifact]
    version = exported or bundle_version(version)
    props = os.path.join(TARGET, 'wrap', artifact + '.bnd')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, 'w') as f:
        f.write('Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\n'
                'Import-Package: *;resolution:=optional\n'
                '-fixupmessages: "Classes found in the wrong directory";is:=warning\n' % (name, version, version))
    out = os.path.join(PLUGINS, '%s_%s.jar' % (name, version))
    done = subprocess.run(['java', '-jar', bnd, 'wrap', '-p', props, '-o', out, jar], capture_output=True, text=True)
    if done.returncode:
        sys.exit(done.stdout + done.stderr)
    return out


def zip_folder(folder, out):
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        for base, dirs, files in os.walk(folder):
            dirs.sort()
            for name in sorted(files):
                path = os.path.join(base, name)
                z.write(path, os.path.relpath(path, folder))


def lay_out_data():
    """Copies install/ to the install location; a folder named *.zip becomes that zip file."""
    src = os.path.join(ROOT, 'install')
    for base, dirs, files in os.walk(src):
        rel = os.path.relpath(base, src)
        dest = os.path.normpath(os.path.join(HOME, rel))
        os.makedirs(dest, exist_ok=True)
        for d in [d for d in dirs if d.endswith('.zip')]:
            dirs.remove(d)
            zip_folder(os.path.join(base, d), os.path.join(dest, d))
        for name in files:
            shutil.copy2(os.path.join(base, name), os.path.join(dest, name))
    # Stand-in programs of the host's machine
    bin_dir = os.path.join(HOME, 'stubs-bin')
    os.makedirs(bin_dir, exist_ok=True)
    for name in os.listdir(os.path.join(ROOT, 'stubs', 'bin')):
        shutil.copy2(os.path.join(ROOT, 'stubs', 'bin', name), os.path.join(bin_dir, name))
    dest = os.path.join(HOME, 'toolchain', 'OpenOCD', 'bin')
    os.makedirs(dest, exist_ok=True)
    shutil.copy2(os.path.join(ROOT, 'stubs', 'MRSRemoteAssistant.exe'), dest)


def build(with_tests):
    mvn = ['mvn', '-B', '-q']
    shutil.rmtree(DEPS, ignore_errors=True)
    sh(*mvn, '-Dtarget.dir=' + os.path.join(TARGET, 'stubs'), '-f', os.path.join(ROOT, 'stubs', 'pom.xml'), 'install')
    sh(*mvn, '-Dtarget.dir=' + TARGET, '-f', os.path.join(ROOT, 'pom.xml'), 'package')
    shutil.rmtree(HOME, ignore_errors=True)
    os.makedirs(PLUGINS)
    jars = sorted(os.path.join(DEPS, j) for j in os.listdir(DEPS) if j.endswith('.jar'))
    bnd = next(j for j in jars if os.path.basename(j).startswith('biz.aQute.bnd-'))
    launcher = next(j for j in jars if os.path.basename(j).startswith('org.eclipse.equinox.launcher-'))
    shutil.copy2(launcher, HOME)
    native = next(j for j in jars if os.path.basename(j).startswith('org.eclipse.equinox.launcher.gtk.'))
    artifact, version = split_name(native)
    shutil.copy2(native, os.path.join(PLUGINS, '%s_%s.jar' % (artifact, version)))
    bundles = []
    for jar in jars:
        artifact, _ = split_name(jar)
        if artifact.startswith(SKIP) or artifact.startswith('junit') and not with_tests:
            continue
        if artifact in WRAP:
            bundles.append(wrap(jar, bnd))
        elif 'Bundle-SymbolicName' in manifest(jar):
            bundles.append(shutil.copy2(jar, PLUGINS))
    bundles.append(shutil.copy2(os.path.join(TARGET, 'mcuide-1.0.0.jar'), PLUGINS))
    if with_tests:
        bundles.append(shutil.copy2(os.path.join(TARGET, 'mcuide-1.0.0-tests.jar'), PLUGINS))
    framework, entries = None, []
    for jar in bundles:
        name = manifest(jar)['Bundle-SymbolicName'].split(';')[0].strip()
        if name == 'org.eclipse.osgi':
            framework = jar
            continue
        entries.append('reference:file:%s%s' % (jar, START.get(name, '@4')))
    config = os.path.join(HOME, 'configuration')
    os.makedirs(config)
    with open(os.path.join(config, 'config.ini'), 'w') as f:
        f.write('osgi.framework=file:%s\n' % framework)
        f.write('osgi.bundles=%s\n' % ','.join(entries))
        f.write('osgi.bundles.defaultStartLevel=4\n')
        f.write('eclipse.product=%s\n' % PRODUCT)
        f.write('osgi.splashPath=platform:/base/plugins/mcuide-1.0.0.jar\n')
    lay_out_data()


def display_env():
    env = dict(os.environ)
    env['PATH'] = os.path.join(HOME, 'stubs-bin') + os.pathsep + env.get('PATH', '')
    xvfb = None
    if not env.get('DISPLAY'):
        number = next(n for n in range(91, 200) if not os.path.exists('/tmp/.X11-unix/X%d' % n)
                      and not os.path.exists('/tmp/.X%d-lock' % n))
        env['DISPLAY'] = ':%d' % number
        xvfb = subprocess.Popen(['Xvfb', env['DISPLAY'], '-screen', '0', '1280x1024x24', '-nolisten', 'tcp'],
                                stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        time.sleep(1)
    return env, xvfb


def command(workspace, *props):
    launcher = next(j for j in os.listdir(HOME) if j.startswith('org.eclipse.equinox.launcher-'))
    return (['java', '-Dosgi.install.area=' + HOME, '-Dosgi.configuration.area=' + os.path.join(HOME, 'configuration')]
            + list(props) + ['-jar', os.path.join(HOME, launcher), '-clean', '-product', PRODUCT, '-showsplash',
                             '-data', workspace, '-consoleLog'])


def start(workspace):
    build(False)
    env, xvfb = display_env()
    try:
        return subprocess.run(command(os.path.abspath(workspace)), env=env, cwd=HOME).returncode
    finally:
        if xvfb:
            xvfb.terminate()


def test(filter_):
    build(True)
    workspace = os.path.join(TARGET, 'test-workspace')
    shutil.rmtree(workspace, ignore_errors=True)
    env, xvfb = display_env()
    closing = None
    try:
        proc = subprocess.Popen(command(workspace, '-Dmcuide.test=' + filter_), env=env, cwd=HOME,
                                stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        timer = threading.Timer(1800, proc.kill)
        timer.start()
        for line in proc.stdout:
            sys.stdout.write(line)
            m = re.match(r'^(\d+) passed, (\d+) failed$', line.strip())
            if m:
                closing = (int(m.group(1)), int(m.group(2)))
        proc.wait(timeout=120)
        timer.cancel()
    finally:
        if xvfb:
            xvfb.terminate()
    if closing is None or closing[1] or not closing[0]:
        print('tests failed' if closing else 'no test result')
        return 1
    return 0


def main(args):
    if not args or args[0] not in ('build', 'start', 'test'):
        print(__doc__)
        return 2
    if args[0] == 'build':
        build(True)
        return 0
    if args[0] == 'start':
        return start(args[1] if len(args) > 1 else os.path.join(TARGET, 'workspace'))
    return test(args[1] if len(args) > 1 else 'all')


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
